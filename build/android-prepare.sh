#!/usr/bin/env bash
# Android build step that Maven can't do itself: unpacks the AARs that Maven copied to
# $T/aar-files (their classes go into $T/classes, their res to aapt), makes R for the app, the
# core library and every AAR package with Debian's aapt, packs the resources for Robolectric and
# tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(); PKGS=(com.solrinix.genesis_core)
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    # framework-res here is API 29: leave out what only newer platforms define.
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v3[0-9]-*
    if [ -d "$d/res" ]; then python3 "$B/build/aapt-compat.py" "$d/res"; fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
rm -rf "$T/classes/META-INF/"*.SF "$T/classes/META-INF/"*.RSA
aapt package -f -m --auto-add-overlay --non-constant-id -J "$T/generated-sources/r" \
  -M "$B/AndroidManifest.xml" -S "$B/res" "${RES[@]}" -A "$B/assets" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"
# android:lStar was left out of ColorStateListItem: the libraries' code reads the app's lStar there.
find "$T/generated-sources/r" -name R.java -exec sed -i \
  's/^\( *public static int ColorStateListItem_lStar = \([0-9]*\);\)/\1 public static int ColorStateListItem_android_lStar = \2;/' {} +
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/AndroidManifest.xml
android_merged_assets=$B/assets
android_custom_package=com.solrinix.genstocktransfer
CFG
