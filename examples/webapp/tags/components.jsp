<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %><%@ taglib prefix="wc" uri="/WEB-INF/webcomp.tld" %>
<fmt:setBundle basename="example"/>
<wc:form id="copy" action="../update.do"><input type="hidden" name="submittingComponent" value="copy"/><input name="title"/><input type="submit"/></wc:form>
<q:appendComponents origin="${param.origin}" destiny="${param.destiny}"/>
<q:displayFormErrors container="${param.destiny}" var="copied"/>
<q:removeComponents containerToRemove="${param.origin}" destiny="${param.destiny}"/>
<q:displayFormErrors container="${param.destiny}" var="left"/>
<p>${copied}</p><p>${left}</p>
