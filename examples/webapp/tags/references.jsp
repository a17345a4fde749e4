<%@ taglib prefix="q" uri="urn:com.quarino:tags" %>
<p><q:formatReferences message="${param.message}"><q:reference reference="doc" var="ref"><a href="${ref}">${ref}</a></q:reference></q:formatReferences></p>
<p><q:anchorFormatReferences message="${param.message}" href="index.jsp" htmlClass="text"><q:reference reference="doc"><b>${logReference}</b></q:reference></q:anchorFormatReferences></p>
