#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Input : $2/aar/main/*.aar and $2/aar/test/*.aar (copied by maven-dependency-plugin)
# Output: AAR classes in $2/classes (test AARs in $2/test-classes),
#         R.java for the app + every AAR package with resources in $2/generated-sources/r,
#         $2/android/resources.ap_ (aapt resource apk), Robolectric's test_config.properties.
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r; AND=$OUT/android
rm -rf "$GEN" && mkdir -p "$GEN" "$AND" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# 1. unzip each AAR (copied by maven-dependency-plugin) to aar/<scope>/<name>/ and put
#    its classes.jar (+ libs/*.jar) on the class path: main -> classes, test -> test-classes
unpack_aars() { # <scope dir> <class dir>
  local a d j
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2" || [ $? -eq 1 ]   # rc 1: warning, e.g. crashreport's empty classes.jar
    done
  done
  return 0
}
unpack_aars "$OUT/aar/main" "$OUT/classes"
unpack_aars "$OUT/aar/test" "$OUT/test-classes"

# 2. resource dirs and R packages of the AARs (app res first: first -S wins)
S_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$OUT"/aar/main/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] || continue
  S_ARGS+=(-S "${d}res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
done
# the base library and the share module import their own R
PKGS+=(com.brilavia.android.base com.duowan.social)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
A_ARGS=(); [ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets")

# 3. merged manifest (here: the app manifest as is) + aapt
cp "$BASE/src/main/AndroidManifest.xml" "$AND/AndroidManifest.xml"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$AND/AndroidManifest.xml" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$AND/resources.ap_"

# 4. Robolectric's build-system config (binary resources from the apk)
# Robolectric 4.18.1 (DefaultManifestFactory) reads only these three keys;
# android_merged_resources/_assets are ignored (assets come from the apk: aapt -A)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$AND/AndroidManifest.xml
android_resource_apk=$AND/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AND/AndroidManifest.xml" | head -n1)
PROPS
echo "android-res.sh: $(( ${#S_ARGS[@]} / 2 )) res dirs, R packages: $EXTRA"
