<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="en"/><fmt:parseDate var="base" value="${param.base}" pattern="yyyy-MM-dd"/>
<q:dateCalculator base="${base}" field="${param.field}" value="${param.value}" var="date"/>
<p><fmt:formatDate value="${date}" pattern="yyyy-MM-dd"/></p>
