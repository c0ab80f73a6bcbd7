<%@ page contentType="text/html; charset=UTF-8" %><div class="news"><h2>News</h2><p>Top story: "pagelets arrive as they are ready"</p></div>
