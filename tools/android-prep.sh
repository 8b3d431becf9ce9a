#!/usr/bin/env bash
# Unpack the AARs that maven-dependency-plugin copied, and run aapt (v1).
# usage: android-prep.sh <basedir> <builddir>
#   <builddir>/aars/main/*.aar : classes.jar (+ libs/*.jar) -> <builddir>/classes ; res/ -> aapt
#   <builddir>/aars/test/*.aar : classes.jar (+ libs/*.jar) -> <builddir>/test-classes
# output: <builddir>/generated-sources/r (R.java for app + every AAR package with res)
#         <builddir>/resources.ap_      (binary manifest + resources.arsc + res/, for Robolectric)
set -euo pipefail
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EX=$OUT/aar-exploded
GEN=$OUT/generated-sources/r
rm -rf "$EX" "$GEN"
mkdir -p "$EX" "$GEN" "$OUT/classes" "$OUT/test-classes"

# aapt v1 rejects two things that AGP's aapt2 accepts in AAR values XML:
#   <id name="x"/>                                   -> <item type="id" name="x"/>
#   <attr format="float" name="android:alpha"/> (inside declare-styleable) -> drop format=
PERL_FIX='
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
  s#(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]+")#$1$2#g;
  s#(<attr\b[^>]*?name="android:[^"]+"[^>]*?)\s+format="[^"]*"#$1#g;
'

res_args=(); pkgs=()
for kind in main test; do
  dest=$OUT/classes; [ "$kind" = test ] && dest=$OUT/test-classes
  for aar in "$OUT/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$EX/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      rc=0; unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || rc=$?
      [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $j failed ($rc)" >&2; exit 1; }  # 11: -x pattern unmatched
    done
    if [ "$kind" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e "$PERL_FIX"
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's res comes first: aapt gives the left-most -S precedence
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
n_main=$(ls "$OUT/aars/main" | wc -l); n_test=$(ls "$OUT/aars/test" 2>/dev/null | wc -l)
# drop the copies so that a changed version never leaves a stale AAR here (the copy step re-copies each build)
rm -rf "$OUT/aars"
echo "android-prep: $n_main main AARs, $n_test test AARs; R.java for app + $extra"
