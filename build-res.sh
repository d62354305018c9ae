#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources. Args: <basedir> <build dir> <framework-res.apk>
#  1. unzips every AAR copied by maven-dependency-plugin (target/aars/*.aar, target/aars-test/*.aar)
#  2. classes.jar (+ libs/*.jar) -> target/classes (main AARs) or target/test-classes (test-only AARs)
#  3. rewrites aapt2-only syntax in the AARs' res/ so that aapt v1 accepts it
#  4. aapt v1: app res + all AAR res -> R.java for framework.base and every AAR package, and target/resources.ap_
set -euo pipefail
BASE=$1; T=$2; FW=$3
GEN=$T/generated-sources/r; ASSETS=$T/merged-assets; STAMP=$T/aapt.stamp
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
RES_DIRS=("$BASE/src/main/res")
# up to date? (nothing in src/main/res, the manifest or the AAR set is newer than the last run)
if [ -f "$STAMP" ] && [ -f "$T/resources.ap_" ] && [ -z "$(find "${RES_DIRS[@]}" "$BASE/src/main/AndroidManifest.xml" "$T"/aars* -newer "$STAMP" -print -quit)" ]; then
  echo "android resources up to date"; exit 0
fi
rm -rf "$GEN" "$ASSETS"; mkdir -p "$GEN" "$ASSETS" "$T/classes" "$T/test-classes"
RES_ARGS=(); PKGS=()
unpack() { # <aar> <classes dir>
  local aar=$1 out=$2 d=${1%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax -> aapt v1:
    #  <id name="x"/>                         -> <item type="id" name="x"/>   ("Found tag id where item is expected")
    #  <attr format="float" name="android:alpha"/> in a declare-styleable -> no format
    #                                         ("Attribute "android:alpha" has already been defined")
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e '
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g' {} +
    #  forward reference "@id/x" in layout/menu/xml -> "@+id/x" ("No resource found that matches the given name")
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/classes"; done
for aar in "$T"/aars-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
PKGS+=(framework.custom)  # R class of src/main/java/framework/custom
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$ASSETS" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
{ set +x; } 2>/dev/null
touch "$STAMP"
