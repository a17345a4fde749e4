<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="example"/>
<form name="note" action="../check.do" method="post"><input type="hidden" name="submittingComponent" value="note"/><input name="text"/><input type="submit"/></form>
<q:displayFormErrors container="note" showMode="title"/>
<q:displayFormErrors container="note" showMode="field"/>
<q:displayFormErrors container="note" showMode="both"/>
<q:displayFormErrors container="note" showMode="form"/>
