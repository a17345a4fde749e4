<%@ taglib prefix="q" uri="urn:com.quarino:tags" %>
<q:getterFinder objectClassName="${param.bean}" filter="java.lang.String" var="strings"/>
<%-- the JSP 1.2 form takes the expression as text and evaluates it itself --%>
<q:getterFinder12 objectClassName="\${param.bean}" var="all"/>
<p>${strings}</p><p>${all}</p>
