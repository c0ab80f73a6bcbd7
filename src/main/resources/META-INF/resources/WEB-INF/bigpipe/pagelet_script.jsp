<%-- View "/bigpipe/pagelet_script" of BigpipeController: the script that fills the pagelet's placeholder
     with its ActionUri output and loads the styles and scripts it depends on. --%><%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true"
%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="bp" uri="http://www.selvivel.com/tags/bigpipe" %>
(function () {
  var head = document.getElementsByTagName('head')[0];
<c:forEach items="${pagelet.dependStyles}" var="style">
  var link = document.createElement('link'); link.rel = 'stylesheet'; link.href = '${style.src}'; head.appendChild(link);
</c:forEach>
  document.getElementById('bigpipe_${pagelet.pageletId}').innerHTML = '<bp:include page="${pagelet.actionUri}" escape="true" flush="false"/>';
<c:forEach items="${pagelet.dependScripts}" var="script">
  var js = document.createElement('script'); js.src = '${script.src}'; head.appendChild(js);
</c:forEach>
})();
