<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>${bean.id_users > 0 ? 'I tuoi dati' : 'Nuovo utente'}</h1>
<form method="post" action="${ctx}/Users.abl">
  <input type="hidden" name="cmd" value="sql"><input type="hidden" name="id_users" value="${bean.id_users}">
  <input type="hidden" name="callingJsp" value="${bean.callingJsp}"><input type="hidden" name="id_documento" value="${bean.id_documento}">
  <p>Login <input type="text" name="login" value="${bean.login}">
  <c:choose>
    <c:when test="${bean.id_users > 0}">Nuova password <input type="password" name="newpwd"></c:when>
    <c:otherwise>Password <input type="password" name="pwd"></c:otherwise>
  </c:choose></p>
  <p>Nome <input type="text" name="nome" value="${bean.nome}"> Cognome <input type="text" name="cognome" value="${bean.cognome}">
     oppure Ragione sociale <input type="text" name="nominativo" value="${bean.nominativo}"></p>
  <p>E-mail <input type="text" name="eMail" value="${bean.EMail}"> Telefono <input type="text" name="telefono" value="${bean.telefono}"></p>
  <p>Codice fiscale <input type="text" name="codFisc" value="${bean.codFisc}"> Partita IVA <input type="text" name="pIva" value="${bean.PIva}"></p>
  <p>Indirizzo <input type="text" name="indirizzo" value="${bean.indirizzo}"> n. <input type="text" name="numeroCivico" size="5" value="${bean.numeroCivico}">
     CAP <input type="text" name="cap" size="6" value="${bean.cap}"> Citt&agrave; <input type="text" name="citta" value="${bean.citta}">
     Provincia <input type="text" name="provincia" size="3" value="${bean.provincia}"></p>
  <p>Nazione <select name="id_nazione"><option value=""></option>
    <c:forEach items="${listaNazioni}" var="n"><option value="${n.id_nazione}" ${n.id_nazione == bean.id_nazione ? 'selected' : ''}>${n.descrizione}</option></c:forEach>
  </select>
  <label><input type="checkbox" name="flgMl" value="1" ${bean.flgMl == 1 ? 'checked' : ''}> Newsletter</label></p>
  <p><input type="submit" value="Salva"></p>
</form>
<h2>Iscriviti solo alla newsletter</h2>
<form method="post" action="${ctx}/Users.abl"><input type="hidden" name="cmd" value="ML">
  <p>E-mail <input type="text" name="eMail"> <input type="submit" value="Iscrivimi"></p></form>
<h2>Sei gi&agrave; nostro cliente?</h2>
<form method="post" action="${ctx}/Users.abl"><input type="hidden" name="cmd" value="checkUCF">
  <p>Codice fiscale <input type="text" name="codFiscR"> <input type="submit" value="Crea il mio accesso"></p></form>
<h2>Password dimenticata?</h2>
<form method="post" action="${ctx}/Users.abl"><input type="hidden" name="cmd" value="_lostPassword">
  <p>E-mail <input type="text" name="lostPwdEmail"> <input type="submit" value="Inviami nuovi dati di accesso"></p></form>
</body>
</html>
