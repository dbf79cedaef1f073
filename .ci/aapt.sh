#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class paths and makes R and the
# resources .apk with Debian's aapt. Called by Maven in generate-sources: aapt.sh TARGET FRAMEWORK
set -euo pipefail
target=$1; framework=$2; root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
resdirs=(); packages=()
for kind in main test; do
  [ -d "$target/aar/$kind" ] || continue
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  while IFS= read -r aar; do
    dir=${aar%.aar}.unpacked
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'; done
      # aapt1 does not read aapt2's <id name="x"/>
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    if [ $kind = main ]; then
      [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done < <(find "$target/aar/$kind" -name '*.aar' | sort)
done
# jzvd still names the support library: point it at AndroidX, as Gradle's jetifier does
python3 "$root/.ci/jetify.py" $(grep -rl 'android/support' "$target/classes/cn/jzvd" || true)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${resdirs[@]}" -A "$root/src/main/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
