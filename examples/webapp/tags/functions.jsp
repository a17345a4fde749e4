<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="qf" uri="urn:com.quarino:functions" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<p>${qf:getEncoding()} ${qf:stringCharAt('abc', 1)} ${qf:lastIndexOf('a.b.c', '.')} ${qf:escapeJS("it's")} ${qf:getEnumValue('java.math.RoundingMode', 'HALF_UP')}</p>
<p>${qf:getLocalizedCountryName('DE', 'fr')} ${qf:getLocalizedLanguageName('fr', 'es')} ${qf:localizeCountryCodes('en', fn:split('ES, FR', ','))}</p>
<p><c:forEach items="${qf:getEnumValues('java.math.RoundingMode')}" var="mode">${mode} </c:forEach></p>
<c:set var="script">a=1
b=2</c:set><pre>${qf:formatScript(script)}</pre>
<c:catch var="failure">${qf:stringCharAt('abc', 5)}</c:catch><pre>${qf:getStackTrace(failure)}</pre>
<p>${fn:join(qf:getTimezoneList(), ' ')}</p>
<p><c:forEach items="${qf:getLocalizedCountriesList('es')}" var="country">${country.code}=${country.name};</c:forEach></p>
<p><c:forEach items="${qf:getLocalizedLanguageList('de')}" var="language">${language.code}=${language.name};</c:forEach></p>
