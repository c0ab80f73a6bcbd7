<%@ page contentType="text/html; charset=UTF-8" %><% Thread.sleep(300); %><div class="weather"><h2>Weather</h2><p>Sunny after a slow backend call.</p></div>
