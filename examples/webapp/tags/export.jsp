<%@ taglib prefix="q" uri="urn:com.quarino:tags" %>
<q:exportReport href="reports/notes.jrxml" title="Notes" htmlClass="pdf"><q:exportReportParam name="Title" value="${param.title}"/>Notes in PDF</q:exportReport>
