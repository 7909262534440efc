<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Foto non prelevabile</h1>
<p>Questa foto non pu&ograve; essere scaricata con il tuo abbonamento.</p>
<p><a href="${ctx}/index.jsp">Torna agli eventi</a></p>
</body>
</html>
