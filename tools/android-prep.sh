#!/usr/bin/env bash
# Prepares an Android module for a plain Maven build:
#  1. extracts classes.jar (+ libs/*.jar) of every unpacked AAR into the class output dir
#  2. runs aapt over app res + every AAR's res -> R.java (app + library packages), resource apk (.ap_)
#  3. writes com/android/tools/test_config.properties for Robolectric
# Expects maven-dependency-plugin copy-dependencies to have copied main AARs to target/aar/ and
# test-only AARs to target/aar-test/.
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T="$B/target"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_PKG="${APP_PKG:-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)}"
GEN="$T/generated-sources/aapt"
OUT="$T/android"
# copy-dependencies never removes files, so after a version change target/aar would hold old and new AARs:
# consume the copies and delete them, so that every build re-copies exactly the current dependency set.
trap 'rm -rf "$T/aar" "$T/aar-test"' EXIT
rm -rf "$GEN" "$OUT" "$T/aar-x" "$T/aar-test-x"; mkdir -p "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

# unzip each copied .aar into its own directory (target/aar-x/<file>/, target/aar-test-x/<file>/)
for kind in aar aar-test; do
  [ -d "$T/$kind" ] || continue
  for f in "$T/$kind"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$T/$kind-x/$n"; unzip -qo "$f" -d "$T/$kind-x/$n"
  done
done
# aapt (v1) does not know the aapt2 shorthand <id name="x"/> that newer AARs use in res/values*/*.xml
find "$T"/aar-x -path '*/res/values*' -name '*.xml' -print0 2>/dev/null |
  xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31) in styleable ColorStateListItem;
# framework-res API 29 has no such attr -> aapt: "unable to find attribute android:lStar". Drop it here and
# alias R.styleable.ColorStateListItem_android_lStar to ColorStateListItem_lStar after aapt (see below).
LSTAR_PATCHED=$([ "${LSTAR_PATCH:-1}" = 0 ] || grep -rl --include='*.xml' '<attr name="android:lStar"' "$T"/aar-x/*/res 2>/dev/null || true)
[ -n "$LSTAR_PATCHED" ] && sed -i '/<attr name="android:lStar"[[:space:]]*\/>/d' $LSTAR_PATCHED

extract_classes() { # $1 = aar dir, $2 = class output dir
  local d="$1" dest="$2" j
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; fi
  # Kotlin finds top-level functions (core-ktx's toBitmap) through META-INF/*.kotlin_module
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; }; done
  return 0
}

res_args=(-S "$B/src/main/res")
pkgs=()
for d in "$T"/aar-x/*/; do
  d="${d%/}"
  extract_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  fi
done
if [ -d "$T/aar-test-x" ]; then
  for d in "$T"/aar-test-x/*/; do extract_classes "${d%/}" "$T/test-classes"; done
fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

cp "$B/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/app.ap_"
set +x
if [ -n "$LSTAR_PATCHED" ]; then
  find "$GEN" -name R.java -print0 | xargs -0 grep -lZ 'int ColorStateListItem_lStar' |
    xargs -0 -r sed -i -E 's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#'
  echo "android-prep: removed android:lStar from: $LSTAR_PATCHED"
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/app.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(find "$GEN" -name R.java | wc -l) R.java files, extra packages: $extra"
