<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Errore</title></head>
<body>
<h1>Errore</h1>
<p>${msg}</p>
<pre>${errorMsg}</pre>
</body>
</html>
