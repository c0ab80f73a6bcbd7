<%@ page contentType="text/html; charset=UTF-8" %>served by the example web app
