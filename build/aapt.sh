#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# has copied every AAR dependency to target/aar/{main,test}/<groupId>.<artifactId>-<version>.aar
#  1. explodes each AAR next to it and puts its classes.jar (and libs/*.jar) contents into target/classes
#     (compile-scope AARs) or target/test-classes (test-scope AARs), so javac,
#     kotlinc and surefire all see them;
#  2. runs Debian's aapt (v1) on the app's res + every AAR's res, generating R.java
#     for the app package and (via --extra-packages) for every AAR package, and the
#     binary resource table target/resources.ap_ that Robolectric loads;
#  3. writes target/test-classes/com/android/tools/test_config.properties.
# usage: aapt.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

gen=$out/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
pkgs=()
for scope in main test; do
  [ -d "$out/aar/$scope" ] || continue
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  for a in "$out/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d"
    unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    [ "$scope" = main ] || continue   # test-only AARs (androidx.test:monitor): classes only
    if [ -d "$d/res" ]; then
      # aapt v1 does not know the <id name="x"/> shorthand that newer AARs ship
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g; s#<id ([^>]*)>#<item type="id" \1>#g; s#</id>#</item>#g' {} +
      # core >= 1.7.0 names android:lStar (API 31) in styleable ColorStateListItem; the API-29
      # framework-res lacks it: swap in a local attr, R.java gets the old field name back below
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr name="android:lStar"[^>]*/>#<attr name="lStarShim" format="float"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      if [ -n "$p" ]; then pkgs+=("$p"); fi
    fi
  done
done

# own package whose R aapt makes; the packages with a hand-written R.java are left out
pkgs+=(com.belsalix.xsdk.firebase)
extra=()   # R classes for every AAR package (library code reads androidx.appcompat.R etc.)
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"); fi
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$gen" \
  -F "$out/resources.ap_"

# restore the field name core's code reads (no-op when no AAR needed the lStar swap)
find "$gen" -name R.java -exec sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStarShim\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' {} +

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n1)
EOF
