<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<fmt:setLocale value="en"/><fmt:parseDate var="base" value="${param.base}" pattern="yyyy-MM-dd"/>
<c:choose><c:when test="${empty base}"><q:dateCalculator field="${param.field}" value="${param.value}" var="date"/></c:when>
<c:otherwise><q:dateCalculator base="${base}" field="${param.field}" value="${param.value}" var="date"/></c:otherwise></c:choose>
<p><fmt:formatDate value="${date}" pattern="yyyy-MM-dd HH:mm:ss"/></p>
