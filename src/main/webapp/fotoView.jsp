<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>${bean.puntoFoto.gara.descrizione} - ${bean.puntoFoto.descrizionePuntoFoto}</h1>
<p><img src="${ctx}/fotoTn/${bean.file}-${bean.id_foto}.jpg" alt="${bean.file}"></p>
<p>${bean.file} <span class="pettorali">${bean.pettorali}</span></p>
<p><a href="${ctx}/fotoOriginali/${bean.file}-${bean.id_foto}.jpg">Scarica la foto originale</a>
<c:if test="${user.id_users > 0}"> (foto scaricate: ${user.NFotoVisual} di ${user.NFotoMax})</c:if></p>
<p><a href="${ctx}/Foto2.abl?cmd=s&amp;act=back">Torna alle foto</a></p>
</body>
</html>
