<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="example"/>
<q:appendComponents origin="${param.origin}" destiny="${param.destiny}"/>
<q:displayFormErrors container="${param.destiny}" var="copied"/>
<q:removeComponents containerToRemove="${param.origin}" destiny="${param.destiny}"/>
<q:displayFormErrors container="${param.destiny}" var="left"/>
<p>${copied}</p><p>${left}</p>
