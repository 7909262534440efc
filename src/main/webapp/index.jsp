<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="/WEB-INF/pg.tld" prefix="pg" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<div class="menu">
  <h2>Eventi</h2>
  <ul>
  <pg:whileTipoGara rowbeanname="tipo" id_tipoPadre="0">
    <li><a href="${ctx}/Index.abl?id_tipoGara=${tipo.id_tipoGara}">${tipo.descrizione}</a>
      <ul>
      <pg:whileTipoGara rowbeanname="sottoTipo" id_tipoPadre="${tipo.id_tipoGara}" id_tipoPadreSelected="${param.id_tipoGara}">
        <li><a href="${ctx}/Index.abl?id_tipoGara=${sottoTipo.id_tipoGara}">${sottoTipo.descrizione}</a></li>
      </pg:whileTipoGara>
      </ul>
    </li>
  </pg:whileTipoGara>
  </ul>
</div>
<div class="content">
  <c:if test="${not empty param.id_tipoGara}">
    <pg:caricaTipoGara nomelista="listaSottoTipi" id_tipoGaraPadre="${param.id_tipoGara}"/>
    <c:if test="${not empty listaSottoTipi}">
      <p class="sottoTipi">
      <c:forEach items="${listaSottoTipi}" var="st"><c:if test="${st.flgNascondi != 1}"><a href="${ctx}/Index.abl?id_tipoGara=${st.id_tipoGara}">${st.descrizione}</a> </c:if></c:forEach>
      </p>
    </c:if>
  </c:if>
  <h2>Ultimi eventi</h2>
  <pg:caricaGara nomelista="listaGare" id_tipoGara="${param.id_tipoGara}"/>
  <ul class="gare">
  <c:forEach items="${listaGare}" var="gara">
    <li><a href="${ctx}/Foto2.abl?cmd=s&amp;id_gara=${gara.id_gara}">${gara.descrizione}</a> - ${gara.localita}</li>
  </c:forEach>
  </ul>
  <c:if test="${empty listaGare}"><p>Nessun evento.</p></c:if>
  <p><a href="${ctx}/Gara.abl">Cerca un evento</a></p>
</div>
</body>
</html>
