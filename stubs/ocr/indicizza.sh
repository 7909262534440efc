#!/bin/sh
# Stand-in for the OCR program that reads the runners' bib numbers (pettorali) on the photos of a
# photo point: the command of parameter OCR_COMANDO_SHELL_PRODUZIONE, which PuntoFoto's
# ThreadOcrPuntofoto runs (commons-exec) with three arguments:
#
#     stubs/ocr/indicizza.sh <CSV file name> <photo folder> <output folder>
#
# It creates the output folder when missing and writes <output folder>/<CSV file name>: the header
# line "filename,pettorali", then one line per photo in which it read numbers, e.g.
#     IMG_1.jpg,1234
#     IMG_2.jpg,"12,345"
# Thumbnails (tn_*) and files that are not JPEG (.jpg/.jpeg) are skipped. At the end it prints
# "******* fine indicizzazione OCR". The numbers are read by Debian's tesseract-ocr
# (apt-get install tesseract-ocr): sparse-text mode, keeping each run of 1 to 5 digits.

if [ $# -ne 3 ]; then
	echo "uso: $0 <file csv> <cartella foto> <cartella risultato>" >&2
	exit 2
fi
csv=$1
dir=$2
out=$3

if ! command -v tesseract >/dev/null 2>&1; then
	echo "tesseract non installato (apt-get install tesseract-ocr)" >&2
	exit 1
fi
if [ ! -d "$dir" ]; then
	echo "cartella foto $dir inesistente" >&2
	exit 1
fi
mkdir -p "$out" || exit 1
dest=${out%/}/$csv

echo "filename,pettorali" > "$dest" || exit 1
for f in "${dir%/}"/*; do
	[ -f "$f" ] || continue
	name=${f##*/}
	case $name in
		tn_*) continue ;;
		*.[jJ][pP][gG] | *.[jJ][pP][eE][gG]) ;;
		*) continue ;;
	esac
	# digits runs of 1 to 5, each once, in reading order, comma separated
	numeri=$(tesseract "$f" stdout --psm 11 2>/dev/null | grep -oE '[0-9]+' \
		| awk 'length($0) <= 5 && !seen[$0]++' | paste -sd, -)
	case $numeri in
		"") ;;
		*,*) printf '%s,"%s"\n' "$name" "$numeri" >> "$dest" ;;
		*) printf '%s,%s\n' "$name" "$numeri" >> "$dest" ;;
	esac
done
echo "******* fine indicizzazione OCR"
