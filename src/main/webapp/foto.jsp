<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<c:choose>
  <c:when test="${bean.id_foto > 0}">
    <h1>${bean.puntoFoto.gara.descrizione} - ${bean.puntoFoto.descrizionePuntoFoto}</h1>
    <p><a href="${ctx}/Foto2.abl?cmd=_mostraFoto&amp;id_foto=${bean.id_foto}"><img src="${ctx}/fotoTn/${bean.file}-${bean.id_foto}.jpg" alt="${bean.file}"></a></p>
    <p>${bean.file} <span class="pettorali">${bean.pettorali}</span></p>
  </c:when>
  <c:otherwise><p>Foto non trovata.</p></c:otherwise>
</c:choose>
</body>
</html>
