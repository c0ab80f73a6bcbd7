<%-- View "400" of BigpipeController: the pagelet asked for does not exist. --%><%@ page contentType="text/html; charset=UTF-8"
%><% response.setStatus(400); %>unknown pagelet
