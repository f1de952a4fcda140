#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after it copied the AARs to target/aar: unpacks each
# AAR, puts its jars on the class path (androidx.test ones on the test class path) and links the
# app's resources with theirs through aapt into the R classes and target/onetouch.apk.
set -eu
cd "$(dirname "$0")"
t=target; res=(-S src/main/res); pk=()
mkdir -p $t/aars $t/classes $t/test-classes $t/tmp $t/generated-sources/r
for a in $t/aar/*.aar; do
  d=$t/aars/$(basename "$a" .aar); out=$t/classes
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $d in *androidx.test*) out=$t/test-classes;; *)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"));; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:)" -J $t/generated-sources/r -F $t/onetouch.apk
