<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: one race (GaraSvlt, cmd=sh / ni / sql / _...). Attributes: bean (Gara), listaPuntoFoto,
     listaTtf, listaTipiPuntoFoto, puntoFoto (after _modPuntoFoto), fileExportOk, fileNameExport, msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Gara.abl"/>
<c:set var="idGara" value="${bean.id_gara}"/>
<c:set var="pf" value="${requestScope.puntoFoto}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Gara</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  form.inline { display: inline; margin: 0; }
  fieldset { margin-bottom: 1em; }
  div.riga { margin: .5em 0; }
  #threadMsg { border: 1px solid #999; background: #f6f6f6; padding: .5em; min-height: 1.5em; font-family: monospace; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a> |
   <a href="${svlt}?cmd=s&amp;act=back">Elenco gare</a> |
   <a href="${svlt}?cmd=ni">Nuova gara</a>
   <c:if test="${idGara > 0}"> | <a href="${ctx}/admin/pg_RUS/Foto.abl?cmd=s&amp;id_gara=${idGara}">Foto della gara</a></c:if></p>
<h1><c:choose><c:when test="${idGara > 0}">Gara ${idGara}: ${fn:escapeXml(bean.descrizione)}</c:when><c:otherwise>Nuova gara</c:otherwise></c:choose></h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<fieldset><legend>Messaggi dei thread</legend>
  <div id="threadMsg"></div>
</fieldset>
<script>
  (function () {
    var box = document.getElementById('threadMsg');
    function aggiorna() {
      fetch('${svlt}?cmd=_aggiornaThreadMsg', {credentials: 'same-origin', cache: 'no-store'})
        .then(function (r) { return r.ok ? r.text() : ''; })
        .then(function (t) { if (!/<html/i.test(t)) box.innerHTML = t; })
        .catch(function () {});
    }
    aggiorna();
    setInterval(aggiorna, 5000);
  })();
</script>

<%-- ================================================================= the race --%>
<form method="post" action="${svlt}" enctype="multipart/form-data">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="id_gara" value="${idGara}">
  <fieldset><legend>Dati della gara</legend>
  <table>
    <tr><td>Descrizione</td><td><input type="text" name="descrizione" size="60" maxlength="255" value="${fn:escapeXml(bean.descrizione)}"></td></tr>
    <tr><td>Localit&agrave;</td><td><input type="text" name="localita" size="40" maxlength="255" value="${fn:escapeXml(bean.localita)}"></td></tr>
    <tr><td>Data inizio (gg/mm/aaaa)</td><td><input type="text" name="dataGaraInizio" size="10" placeholder="gg/mm/aaaa" value="<fmt:formatDate value="${bean.dataGaraInizio}" pattern="dd/MM/yyyy"/>"></td></tr>
    <tr><td>Data fine (gg/mm/aaaa)</td><td><input type="text" name="dataGaraFine" size="10" placeholder="gg/mm/aaaa" value="<fmt:formatDate value="${bean.dataGaraFine}" pattern="dd/MM/yyyy"/>"></td></tr>
    <tr><td>Tipo gara</td><td><select name="id_tipoGara">
          <option value="0">-- nessuno --</option>
          <c:forEach items="${bean.tipoGara.findAll()}" var="t">
          <option value="${t.id_tipoGara}" ${t.id_tipoGara == bean.id_tipoGara ? 'selected' : ''}>${t.descrizioneCompleta}</option>
          </c:forEach>
        </select></td></tr>
    <tr><td>Percorso base delle foto</td><td><input type="text" name="pathBase" size="40" maxlength="500" value="${fn:escapeXml(bean.pathBase)}"> (vuoto: anno/id gara/)</td></tr>
    <tr><td>Stato evento</td><td><select name="flgEventoInLinea">
          <option value="0" ${bean.flgEventoInLinea == 0 ? 'selected' : ''}>Non In Linea</option>
          <option value="1" ${bean.flgEventoInLinea == 1 ? 'selected' : ''}>Stand By</option>
          <option value="2" ${bean.flgEventoInLinea == 2 ? 'selected' : ''}>In Linea</option>
        </select></td></tr>
    <tr><td>Foto gratuite</td><td><select name="flgFree">
          <option value="0" ${bean.flgFree != 1 ? 'selected' : ''}>No</option>
          <option value="1" ${bean.flgFree == 1 ? 'selected' : ''}>S&igrave;</option>
        </select></td></tr>
    <tr><td>Codice gara remoto</td><td><input type="text" name="codGara" size="8" value="${bean.codGara}"></td></tr>
    <tr><td>Tipo indicizzazione</td><td><select name="flgTipoIndex">
          <option value="0" ${bean.flgTipoIndex != 1 ? 'selected' : ''}>NO</option>
          <option value="1" ${bean.flgTipoIndex == 1 ? 'selected' : ''}>Pettorali (giulia)</option>
        </select></td></tr>
    <tr><td>Immagini 1 (logo), 2, 3 (jpg)</td><td><input type="file" name="img1" accept=".jpg"> <input type="file" name="img2" accept=".jpg"> <input type="file" name="img3" accept=".jpg"></td></tr>
  </table>
  </fieldset>
  <fieldset><legend>Testo sulle foto ridotte</legend>
  <table>
    <tr><td>Testo foto orizzontali</td><td><input type="text" name="testoO" size="20" maxlength="20" value="${fn:escapeXml(bean.testoO)}"></td></tr>
    <tr><td>Testo foto verticali</td><td><input type="text" name="testoV" size="20" maxlength="20" value="${fn:escapeXml(bean.testoV)}"></td></tr>
    <tr><td>Colore (#rrggbb)</td><td><input type="text" name="testoColore" size="8" maxlength="20" value="${fn:escapeXml(bean.testoColore)}">
        <span style="display:inline-block;width:1.5em;height:1em;border:1px solid #000;background:${fn:escapeXml(bean.testoColore)}"></span></td></tr>
    <tr><td>Dimensione</td><td><input type="text" name="testoSize" size="4" value="${bean.testoSize}"></td></tr>
    <tr><td>Font</td><td><select name="testoFont">
          <option value="">-- nessuno --</option>
          <c:set var="fontTrovato" value="false"/>
          <c:forEach items="${listaTtf}" var="ttf">
          <c:if test="${ttf.fullPath == bean.testoFont}"><c:set var="fontTrovato" value="true"/></c:if>
          <option value="${fn:escapeXml(ttf.fullPath)}" ${ttf.fullPath == bean.testoFont ? 'selected' : ''}>${fn:escapeXml(ttf.fileName)}</option>
          </c:forEach>
          <c:if test="${not fontTrovato && not empty bean.testoFont}">
          <option value="${fn:escapeXml(bean.testoFont)}" selected>${fn:escapeXml(bean.testoFont)} (attuale)</option>
          </c:if>
        </select></td></tr>
  </table>
  </fieldset>
  <c:if test="${idGara > 0}">
  <p>Download: ${bean.getNDownload()}<c:if test="${not empty bean.dataDownload}"> (ultimo <fmt:formatDate value="${bean.dataDownload}" pattern="dd/MM/yyyy"/>)</c:if></p>
  </c:if>
  <p><input type="submit" value="Salva"></p>
</form>

<c:if test="${idGara > 0}">
<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="act" value="del">
  <input type="hidden" name="id_gara" value="${idGara}">
  <p><label><input type="checkbox" required> confermo</label> <input type="submit" value="Cancella la gara"></p>
</form>

<%-- ================================================================= race commands --%>
<fieldset><legend>Operazioni sulla gara</legend>
  <div class="riga">Gara in modifica (MODGARA):
    <c:set var="modGara" value="${bean.getParm('MODGARA').numeroLong}"/>
    <c:choose>
      <c:when test="${modGara == idGara}"><b>questa gara</b></c:when>
      <c:when test="${modGara > 0}">gara <a href="${svlt}?cmd=sh&amp;id_gara=${modGara}">${modGara}</a></c:when>
      <c:otherwise>nessuna</c:otherwise>
    </c:choose>
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_impostaModGara"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Imposta questa gara in modifica"></form>
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_annullaModGara"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Annulla gara in modifica"></form>
  </div>
  <div class="riga">
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_creaPuntiFoto"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Crea e indicizza i punti foto"></form>
    <form class="inline" method="post" action="${svlt}" target="_blank"><input type="hidden" name="cmd" value="_creaRiduzioniTest"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Crea riduzioni di prova"></form>
  </div>
  <div class="riga">Export sul sito www:
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_exportGaraSuWww"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Esporta gara"></form>
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_exportGaraSuWwwSoloFoto"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Esporta solo foto"></form>
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_exportGaraSuWwwEOcr"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Esporta gara e OCR"></form>
  </div>
  <div class="riga">File indici:
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_creaFileExportIdx"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Crea file export indici"></form>
    <c:if test="${fileExportOk == 'true'}">
      <a href="${ctx}/tmp/${fileNameExport}" download>Scarica ${fn:escapeXml(fileNameExport)}</a>
    </c:if>
  </div>
</fieldset>

<%-- ================================================================= CSV of the bib numbers --%>
<fieldset><legend>Pettorali da file CSV</legend>
  <form method="post" action="${svlt}?cmd=_salvaFileCsv&amp;id_gara=${idGara}" enctype="multipart/form-data">
    <input type="hidden" name="cmd" value="_salvaFileCsv">
    <input type="hidden" name="id_gara" value="${idGara}">
    <p>File CSV (nome file,pettorali) <input type="file" name="fileCsv" accept=".csv,text/csv" required>
       <input type="submit" value="Carica file CSV"></p>
  </form>
  <div class="riga">File CSV della gara: ${bean.importFileExist ? 'presente' : 'non presente'}
    <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_indexCsvPisa"><input type="hidden" name="id_gara" value="${idGara}"><input type="submit" value="Indicizza pettorali dal CSV"></form>
  </div>
</fieldset>

<%-- ================================================================= photo points --%>
<h2>Punti foto</h2>
<c:choose>
  <c:when test="${empty listaPuntoFoto}"><p>Nessun punto foto.</p></c:when>
  <c:otherwise>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Id</th><th>Descrizione</th><th>Percorso relativo</th><th>Tipo</th><th>Indicizzazione</th><th>Operazioni</th></tr>
  <c:forEach items="${listaPuntoFoto}" var="p">
  <c:set var="qs" value="id_gara=${idGara}&amp;id_puntoFotoIdx=${p.id_puntoFoto}"/>
  <tr>
    <td>${p.id_puntoFoto}</td>
    <td>${fn:escapeXml(p.descrizionePuntoFoto)}</td>
    <td>${fn:escapeXml(p.pathRelativoFoto)}</td>
    <td>${fn:escapeXml(p.tipoPuntoFoto)}</td>
    <td>${p.indexOk}</td>
    <td>
      <a href="${svlt}?cmd=_modPuntoFoto&amp;id_gara=${idGara}&amp;id_puntoFoto=${p.id_puntoFoto}">modifica</a> |
      <a href="${svlt}?cmd=_delPuntoFoto&amp;id_gara=${idGara}&amp;id_puntoFoto=${p.id_puntoFoto}">cancella</a> |
      <a href="${svlt}?cmd=_indexFoto&amp;${qs}">indicizza foto</a> |
      <a href="${svlt}?cmd=_noIndexFoto&amp;${qs}">togli indicizzazione</a> |
      <a href="${svlt}?cmd=_preview&amp;${qs}">crea preview</a> |
      <a href="${svlt}?cmd=_resetPreview&amp;${qs}">reset preview</a> |
      <a href="${svlt}?cmd=_callOcr&amp;${qs}">OCR pettorali</a> |
      <a href="${ctx}/admin/pg_RUS/Foto.abl?cmd=s&amp;id_gara=${idGara}&amp;id_puntoFoto=${p.id_puntoFoto}">foto</a>
    </td>
  </tr>
  </c:forEach>
</table>
  </c:otherwise>
</c:choose>

<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="_addPuntoFoto">
  <input type="hidden" name="id_gara" value="${idGara}">
  <input type="hidden" name="id_puntoFoto" value="${empty pf ? 0 : pf.id_puntoFoto}">
  <fieldset><legend><c:choose><c:when test="${not empty pf && pf.id_puntoFoto > 0}">Modifica punto foto ${pf.id_puntoFoto}</c:when><c:otherwise>Aggiungi punto foto</c:otherwise></c:choose></legend>
  <table>
    <tr><td>Descrizione</td><td><input type="text" name="descrizionePuntoFoto" size="40" maxlength="255" value="${fn:escapeXml(pf.descrizionePuntoFoto)}"></td></tr>
    <tr><td>Percorso relativo delle foto</td><td><input type="text" name="pathRelativoFoto" size="40" maxlength="500" value="${fn:escapeXml(pf.pathRelativoFoto)}"></td></tr>
    <tr><td>Tipo punto foto</td><td><input type="text" name="tipoPuntoFoto" size="20" maxlength="100" list="tipiPuntoFoto" value="${fn:escapeXml(pf.tipoPuntoFoto)}">
        <datalist id="tipiPuntoFoto"><c:forEach items="${listaTipiPuntoFoto}" var="tp"><option value="${fn:escapeXml(tp.tipoPuntoFoto)}"></option></c:forEach></datalist></td></tr>
  </table>
  <p><input type="submit" value="${not empty pf && pf.id_puntoFoto > 0 ? 'Salva punto foto' : 'Aggiungi punto foto'}">
     <c:if test="${not empty pf && pf.id_puntoFoto > 0}"><a href="${svlt}?cmd=sh&amp;id_gara=${idGara}">annulla modifica</a></c:if></p>
  </fieldset>
</form>
</c:if>
</body>
</html>
