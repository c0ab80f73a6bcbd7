<%@ page contentType="text/html; charset=UTF-8"
%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"
%><%@ taglib prefix="bp" uri="http://www.selvivel.com/tags/bigpipe"
%><c:set var="mode" value="${empty param.mode ? 'auto' : param.mode}"/><!DOCTYPE html>
<html>
<head><title>${bp:getPropertyWithDefault('siteTitle', 'BigPipe example')}</title></head>
<body>
<h1>BigPipe example (${mode})</h1>
<p>Modes: <a href="?mode=traditional">traditional</a> <a href="?mode=streamline">streamline</a> <a href="?mode=auto">auto</a></p>
<bp:page rootTreeNodeId="10" renderMode="${mode}">
  <bp:pagelet treeNodeId="11"/>
  <bp:pagelet treeNodeId="12"/>
</bp:page>
<p>Footer: <bp:include page="/pagelets/footer.jsp"/></p>
</body>
</html>
