#!/usr/bin/env bash
# Prepares the Android side of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unpacks every AAR listed (in class-path order) in target/aar-order.txt into target/aars/<name>/
#     and the classes of its classes.jar (+ libs/*.jar) into target/classes, so javac and surefire see them;
#     test-only AARs (target/test-aar-order.txt, e.g. androidx.test:monitor) go into target/test-classes;
#  2. runs aapt (Android 10, links against API 29 framework-res.apk) over src/main/res + every AAR's res/,
#     generating R.java for the app package and, via --extra-packages, for every library package
#     (the AARs' classes.jar do not contain their R classes), and a resources APK;
#  3. writes com/android/tools/test_config.properties so Robolectric (binary resources mode) finds
#     the resources APK, the manifest and the package.
# Usage: android-res.sh <project.basedir> <project.build.directory>
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$2
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${ANDROID_MANIFEST:-$BASE/src/main/AndroidManifest.xml}
APP_RES=${ANDROID_RES:-$BASE/src/main/res}
APP_ASSETS=${ANDROID_ASSETS:-$BASE/src/main/assets}
GEN=$OUT/generated-sources/aapt
TEST_RES=$OUT/generated-test-resources/android
APK=$OUT/android-resources.apk

STAMP=$OUT/android-res.stamp
# Up to date? (same AAR lists, no newer manifest/res/assets/script, outputs present) -> nothing to do
orders() { cat "$OUT/aar-order.txt" "$OUT/test-aar-order.txt" 2>/dev/null || true; }
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$OUT/classes/.aar-classes" ] \
   && [ -f "$TEST_RES/com/android/tools/test_config.properties" ] && orders | cmp -s - "$STAMP" \
   && [ -z "$(find "$MANIFEST" "$APP_RES" "$APP_ASSETS" "${BASH_SOURCE[0]}" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-res.sh: up to date"; exit 0
fi

for f in "$AAPT" "$FRAMEWORK_RES"; do
  [ -e "$f" ] || { echo "android-res.sh: $f is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
done

unzip_to() { # unzip_to <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi   # the JDK's jar tool: slower, but always there
}

manifest_package() { # prints the package attribute of an AndroidManifest.xml
  tr '\n\r\t' '   ' < "$1" | grep -o '<manifest[^>]*>' | head -1 | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p'
}

# --- 1. unpack AARs -----------------------------------------------------------------------
res_args=()
pkgs=()
unpack_list() { # unpack_list <order-file> <classes-dir> <collect-res: yes|no>
  local list=$1 classes=$2 collect=$3 aar name dir jar
  [ -s "$list" ] || return 0
  mkdir -p "$classes"
  IFS=':' read -r -a aars < <(tr -d '\n' < "$list"; echo)
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$OUT/aars/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"
      unzip_to "$aar" "$dir"
      # AAR values are written for aapt2; rewrite the aapt2-only forms met here into aapt1 syntax:
      #  <id name="x"/>                    -> <item type="id" name="x"/>   (lifecycle, savedstate)
      #  <attr format="f" name="android:a"/> -> <attr name="android:a"/>    (constraintlayout 2.x)
      #  and, outside values, a forward reference "@id/x" -> "@+id/x" (aapt1 wants the id defined first)
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
      touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$classes"
    done
    if [ "$collect" = yes ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(manifest_package "$dir/AndroidManifest.xml")
        [ -n "$pkg" ] && pkgs+=("$pkg")
      fi
    fi
  done
}
unpack_list "$OUT/aar-order.txt" "$OUT/classes" yes
unpack_list "$OUT/test-aar-order.txt" "$OUT/test-classes" no
touch "$OUT/classes/.aar-classes"

# --- 2. aapt: R classes + resources APK ---------------------------------------------------
app_pkg=$(manifest_package "$MANIFEST")
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$app_pkg" | awk '!seen[$0]++' | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
app_args=()
[ -d "$APP_RES" ] && app_args+=(-S "$APP_RES")   # first -S wins over later ones
assets=()
[ -d "$APP_ASSETS" ] && assets+=(-A "$APP_ASSETS")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${app_args[@]}" "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$APK"

# --- 3. Robolectric build-system properties -----------------------------------------------
mkdir -p "$TEST_RES/com/android/tools"
cat > "$TEST_RES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
EOF
orders > "$STAMP"
echo "android-res.sh: $(( ${#res_args[@]} / 2 )) AAR res dirs, R for $app_pkg + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages -> $APK"
