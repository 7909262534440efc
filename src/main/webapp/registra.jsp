<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Registrati</h1>
<form method="post" action="${ctx}/Registra.abl">
  <input type="hidden" name="cmd" value="sql">
  <p>Login <input type="text" name="login" value="${bean.login}"> Password <input type="password" name="pwd"></p>
  <p>Nome <input type="text" name="nome" value="${bean.nome}"> Cognome <input type="text" name="cognome" value="${bean.cognome}"></p>
  <p>E-mail <input type="text" name="eMail" value="${bean.EMail}"> Telefono <input type="text" name="telefono" value="${bean.telefono}"></p>
  <p>Codice fiscale <input type="text" name="codFisc" value="${bean.codFisc}"> Citt&agrave; <input type="text" name="citta" value="${bean.citta}"></p>
  <p>Gruppo sportivo <input type="text" name="contatto" value="${bean.contatto}"></p>
  <p>Motivo dell'iscrizione <input type="text" name="nota" value="${bean.nota}"></p>
  <p><input type="submit" value="Registrati"></p>
</form>
</body>
</html>
