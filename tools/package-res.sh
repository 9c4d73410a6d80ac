#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt so that every resource keeps the id that R.java holds:
# writes res/values/ids.xml (every R.id) and res/values/public.xml (each resource that res/ defines,
# with its R.java number), then links <build dir>/resources.ap_ for Robolectric's binary resource mode.
set -euo pipefail
out=${1:-target}
cd "$(dirname "$0")/.."
res=src/main/res
rjava=src/main/java/com/brasadex/R.java
mkdir -p "$res/values" "$out"

# "type name id" for every plain int in R.java (styleable arrays and indexes left out)
entries=$(awk '/public static final class /{t=$5} t!="styleable" && /public static final int [A-Za-z_0-9]+ = [0-9]+;/{gsub(";","",$7); printf "%s %s %d\n", t, $5, $7}' "$rjava")

{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id"{printf "    <item type=\"id\" name=\"%s\"/>\n", $2}' <<<"$entries"
  echo '</resources>'; } > "$out/ids.xml" && mv "$out/ids.xml" "$res/values/ids.xml"

values=$(cat $(ls "$res"/values*/*.xml | grep -v -e '/public.xml$' -e '/ids.xml$') 2>/dev/null || true)
defined() { # type name
  case "$1" in
    id) return 0 ;;
    layout|drawable|anim|menu|raw|xml) compgen -G "$res/$1*/$2.*" >/dev/null ;;
    array) grep -qE "<(string-array|integer-array|array) name=\"$2\"" <<<"$values" ;;
    *) grep -qE "<$1 name=\"$2\"" <<<"$values" ;;
  esac
}
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  while read -r type name id; do
    defined "$type" "$name" && printf '    <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$id"
  done <<<"$entries"
  echo '</resources>'; } > "$out/public.xml" && mv "$out/public.xml" "$res/values/public.xml"

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
