#!/usr/bin/env bash
# android-res.sh <basedir>: unpacks target/aar-files/{main,test}/*.aar to target/aar/{main,test}/<name>/,
# runs aapt (v1) over the app's res and every main AAR's res -> target/generated-sources/r (R for the app
# and each AAR package) and target/app.ap_, and builds stubs/native/*.c into target/native/ (JNI).
set -euo pipefail
B=${1:?basedir}; T=$B/target; FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then echo "needs Debian packages aapt, android-framework-res" >&2; exit 1; fi
for aar in "$T"/aar-files/*/*.aar; do
  out=$T/aar/$(basename "$(dirname "$aar")")/$(basename "$aar" .aar)
  if [ -e "$aar" ] && [ ! "$out/AndroidManifest.xml" -nt "$aar" ]; then
    rm -rf "$out"; mkdir -p "$out"
    if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$out"; else (cd "$out" && jar xf "$aar"); fi
    touch "$out/AndroidManifest.xml"; fi
done
res=(-S "$B/src/main/res"); pkgs=()   # the app's res first: on a clash the first -S wins
for d in "$T"/aar/main/*/; do
  if [ -n "$(ls -A "${d}res" 2>/dev/null)" ]; then res+=(-S "${d}res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
done
if [ -d "$B/src/main/assets" ]; then res+=(-A "$B/src/main/assets"); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -M "$B/src/main/AndroidManifest.xml" "${res[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/app.ap_"
if compgen -G "$B/stubs/native/*.c" >/dev/null; then
  JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")"); mkdir -p "$T/native"
  for c in "$B"/stubs/native/*.c; do
    gcc -O2 -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" "$c" -o "$T/native/lib$(basename "$c" .c).so"
  done
fi
