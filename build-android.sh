#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put every
# .aar into target/aar-files. Usage: build-android.sh <target dir> <android-all jar> <jar classpath>
#  - unzips each AAR to target/aars/<name>/ and its classes.jar + libs/*.jar into
#    target/aar-classes (the pom puts that dir on the kotlinc and surefire classpaths);
#  - aapt (v1) compiles app + library resources into target/resources.ap_ (read by Robolectric)
#    and writes R.java for the app package and for every library package (AARs ship no R class);
#  - hides .kotlin_module files newer than Kotlin 1.8 from kotlinc 1.7 (it cannot parse them);
#  - compiles the Java replacements in stubs/ (libraries, stand-ins, backend) to target/stubs-classes.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
target=$1 android_all=$2 jars=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$target/aars" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/aar-classes" "$target/generated-sources/r"
res=() pkgs=()
for aar in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$target/aar-classes"; done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    # aapt2-only forms that aapt v1 rejects: a format on an android: attr inside
    # <declare-styleable>, the <id name=".."/> shorthand, and forward @id/ references.
    for v in "$d"/res/values*/*.xml; do
      sed -i -E -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
                -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' "$v"
    done
    for x in "$d"/res/{layout,menu,xml}*/*.xml; do sed -i 's#"@id/#"@+id/#g' "$x"; done
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"

# .kotlin_module = int count, then the metadata version ints (big-endian)
for m in "$target"/aar-classes/META-INF/*.kotlin_module; do
  read -r _ _ _ _ _ _ _ major _ _ _ minor < <(od -An -tu1 -N12 "$m")
  if (( major > 1 || minor > 8 )); then rm "$m"; fi
done
# android-all 15 carries Kotlin 1.9 .kotlin_module files: kotlinc gets a copy without them
if [ ! -f "$target/android-all-kotlinc.jar" ]; then
  cp "$android_all" "$target/android-all-kotlinc.jar"
  zip -q -d "$target/android-all-kotlinc.jar" 'META-INF/*.kotlin_module'
fi

# stubs/: javac against android-all, the AAR classes and the jar dependencies
rm -rf "$target/stubs-classes"; mkdir -p "$target/stubs-classes"
find stubs -name '*.java' > "$target/stubs-sources.txt"
javac -nowarn -encoding UTF-8 --release 11 -d "$target/stubs-classes" \
  -cp "$android_all:$target/aar-classes:$jars" @"$target/stubs-sources.txt"
find stubs -type f ! -name '*.java' -exec sh -c 'mkdir -p "$0/$(dirname "${1#stubs/*/}")"; cp "$1" "$0/${1#stubs/*/}"' "$target/stubs-classes" {} \;
