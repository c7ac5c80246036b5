#!/usr/bin/env bash
# The app's build step (adapted from the shared build recipe). Called by Maven (exec-maven-plugin, generate-sources) after dependency:build-classpath
# wrote target/aar-main.txt (compile+runtime AARs, in POM order) and target/aar-all.txt (+ test AARs).
#  1. unpack every AAR; classes.jar (+ libs/*.jar) -> target/classes (test AARs -> target/test-classes)
#  2. copy each AAR's res/ and patch what aapt1 rejects
#  3. aapt1: app res + library res -> target/resources.ap_ and R.java for the app and each library package
#  4. write com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1 T=$2 FRAMEWORK=$3 APP_PKG=$4
AARS=$T/aar
# the unpacked libraries stay while the library list and target/classes do: only res/ is packaged anew
if [ -f "$AARS/.list" ] && cmp -s "$AARS/.list" "$T/aar-all.txt" && [ -f "$T/classes/.aar-unpacked" ] \
   && [ -f "$T/test-classes/.aar-unpacked" ]; then
  source "$AARS/.args"
else
rm -rf "$AARS" "$T/generated-sources/r"
mkdir -p "$AARS" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

main=$(tr ':' '\n' < "$T/aar-main.txt")
all=$(tr ':' '\n' < "$T/aar-all.txt")
res_args=() pkgs=()
unpack() { # $1 aar, $2 class output dir
  local aar=$1 out=$2 d
  d=$AARS/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  echo "$d"
}
for aar in $main; do
  [ -n "$aar" ] || continue
  d=$(unpack "$aar" "$T/classes")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $all; do   # test-only AARs (androidx.test:monitor, ...): classes only
  [ -n "$aar" ] || continue
  grep -qxF "$aar" <<< "$main" && continue
  unpack "$aar" "$T/test-classes" > /dev/null
done

# aapt1 compatibility patches for library resources (patched copies under target/, never the AAR)
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find "$AARS" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
# qualifier dirs for API 30+ reference framework resources that the API-29 framework-res lacks
find "$AARS" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
# android: attrs newer than the API-29 framework-res (android:lStar, core >= 1.6): keep the styleable
# slot (so the library R field, e.g. ColorStateListItem_android_lStar, still exists) as a local attr android_X
aapt dump resources "$FRAMEWORK" | sed -n -E 's/.*spec resource 0x01[0-9a-f]{6} android:attr\/([A-Za-z0-9_]+):.*/\1/p' | sort -u > "$T/fw-attrs.txt"
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | { xargs -0 -r grep -ho '<attr name="android:[A-Za-z0-9_]*"' || true; } \
  | sed 's/.*android:\(.*\)"/\1/' | sort -u | comm -23 - "$T/fw-attrs.txt" \
  | sed -E 's@(.*)@s#<attr name="android:\1"/>#<attr name="android_\1" format="float|integer|dimension|color|boolean|string|reference"/>#g@' > "$T/newattrs.sed"
[ -s "$T/newattrs.sed" ] && find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -f "$T/newattrs.sed"
# aapt2-only <macro> (material >= 1.6): inline every @macro/x reference, then drop the definitions
cat "$AARS"/*/res/values/values.xml | sed -n -E 's#^[[:space:]]*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([^A-Za-z0-9_.])|\2\\1|g#p' > "$T/macros.sed"
if [ -s "$T/macros.sed" ]; then
  { grep -rl --include='*.xml' '@macro/' "$AARS" || true; } | xargs -r sed -i -E -f "$T/macros.sed"
  find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E '/^[[:space:]]*<macro name=.*<\/macro>/d'
fi

declare -p res_args pkgs > "$AARS/.args"
cp "$T/aar-all.txt" "$AARS/.list"
touch "$T/classes/.aar-unpacked" "$T/test-classes/.aar-unpacked"
fi
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's R.java keeps its ids: pin each resource it names to its id there
python3 "$BASE/tools/public-ids.py" "$BASE/src/main/java/${APP_PKG//.//}/R.java" "$T/public-res" \
  "$BASE/src/main/res" "${res_args[@]/#-S/}"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" -S "$T/public-res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"
rm "$T/generated-sources/r/${APP_PKG//.//}/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
android_merged_assets=$BASE/src/main/assets
EOF
