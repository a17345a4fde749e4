<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="example"/>
<form name="copy" action="../update.do" method="post"><input type="hidden" name="submittingComponent" value="copy"/><input name="title"/><input type="submit"/></form>
<q:appendComponents origin="${param.origin}" destiny="${param.destiny}"/>
<q:displayFormErrors container="${param.destiny}" var="copied"/>
<q:removeComponents containerToRemove="${param.origin}" destiny="${param.destiny}"/>
<q:displayFormErrors container="${param.destiny}" var="left"/>
<p>${copied}</p><p>${left}</p>
