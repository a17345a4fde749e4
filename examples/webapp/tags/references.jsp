<%@ taglib prefix="q" uri="urn:com.quarino:tags" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<p><q:formatReferences message="${fn:escapeXml(param.message)}"><q:reference reference="doc" var="ref"><a href="${ref}">${ref}</a></q:reference></q:formatReferences></p>
<p><q:anchorFormatReferences message="${fn:escapeXml(param.message)}" href="index.jsp" htmlClass="text"><q:reference reference="doc"><b>${logReference}</b></q:reference></q:anchorFormatReferences></p>
