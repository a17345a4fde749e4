<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %><%@ taglib prefix="wc" uri="/WEB-INF/webcomp.tld" %>
<fmt:setBundle basename="example"/>
<wc:form id="note" action="../check.do"><input type="hidden" name="submittingComponent" value="note"/><input name="text"/><input type="submit"/></wc:form>
<q:displayFormErrors container="note" showMode="title"/>
<q:displayFormErrors container="note" showMode="field"/>
<q:displayFormErrors container="note" showMode="both"/>
<q:displayFormErrors container="note" showMode="form"/>
