#!/usr/bin/env bash
# The build's aapt step (Maven calls it at generate-sources). Maven copies each AAR to
# target/aars; this puts their classes on the class path, copies their res/ with the three
# rewrites aapt 1 needs, and makes every R class and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar $T/aar-res $T/generated-sources/r
libs=() pkgs=()
for f in $T/aars/*.aar; do
  name=$(basename "$f" .aar) d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  out=$T/classes; [ "$name" = monitor ] && out=$T/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  cp -r "$d/res" $T/aar-res/$name
  find $T/aar-res/$name -path '*/values*/*.xml' -exec perl -0pi -e \
    's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
     s{<attr\b([^>]*)>}{my $a=$1; $a=~s/\s+format="[^"]*"// if $a=~/name="android:/; "<attr$a>"}ge' {} +
  find $T/aar-res/$name -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  libs+=(-S $T/aar-res/$name)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
