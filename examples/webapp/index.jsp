<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<p>User: <c:out value="${sessionScope.LOGGED_USER.id}"/>, locale: <c:out value="${sessionScope['javax.servlet.jsp.jstl.fmt.locale.session']}"/>
  <c:out value="${param.errMsg} ${param.success} ${param.file}"/></p>
<form action="login.do" method="post">User <input name="username"> Password <input name="password" type="password"> <input type="submit" value="Log in"></form>
<form action="save.do" method="post">Note <input name="text"> <input type="submit" value="Save"></form>
<form action="upload.do" method="post" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Upload"></form>
<form action="locale.do" method="post">Language <input name="language"> Country <input name="country"> <input type="submit" value="Change"></form>
<p><a href="download.do?FileName=notes">Download the notes</a> <a href="exportReport.do?Report=reports/notes.jrxml&amp;Title=Notes">The report</a> <a href="logout.do">Log out</a></p>
</body></html>
