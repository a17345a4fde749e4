<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<q:exportReport href="reports/notes.jrxml" title="Notes" htmlClass="pdf"><q:exportReportParam name="Title" value="${param.title}"/><c:out value="${param.title}"/> in PDF</q:exportReport>
