#!/bin/bash
# Run by Maven (generate-sources): puts each AAR's classes on the class path (the test-only ones on
# the test class path), then makes R and the resource package from src/main/res, the manifest and
# the AARs' resources with Debian's aapt.
set -e
aars=target/aars
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
for aar in $aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $name in
    monitor-*|espresso-*) out=target/test-classes ;;
    *) out=target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.recyclerview \
  -J target/generated-sources/r -F target/resources.ap_
