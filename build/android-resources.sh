#!/usr/bin/env bash
# Android resources without Gradle: aapt2 compiles each AAR's res/ and the app's res/, links them
# into target/resources.ap_ (the resource package Robolectric reads) and writes R for the app and
# for each library. The AARs' classes go onto the class path (test-only AARs onto the test one).
# Usage: android-resources.sh <target dir> <app package>
set -euo pipefail
target=$1; pkg=$2
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/android; gen=$target/generated-sources/android
rm -rf "$work" "$gen"; mkdir -p "$work/aar" "$gen" "$target/classes" "$target/test-classes"

links=()
libs=()
unpack() { # <aar> <classes dir>
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local dir=$work/aar/$name; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  # Kotlin finds a library's top-level functions (androidx.core.view.get...) through its module file.
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2 here predates <macro>: put each macro's value where it is used, then drop the macros.
    if grep -rqs '<macro ' "$dir/res"; then
      perl -0ne 'while(/<macro name="([^"]+)">([^<]*)<\/macro>/g){print "$1\t$2\n"}' "$dir"/res/values/*.xml > "$dir/macros.tsv"
      find "$dir/res" -name '*.xml' -print0 | xargs -0 perl -i -pe '
        BEGIN{open(M,"<","'"$dir/macros.tsv"'");while(<M>){chomp;my($k,$v)=split/\t/;$m{$k}=$v}}
        s/\@macro\/([\w.]+)/exists $m{$1}?$m{$1}:$&/ge; s/\s*<macro name="[^"]+">[^<]*<\/macro>//g'
    fi
    # The framework linked against here is API 29: resources for later APIs cannot link, and
    # android:lStar (it only tunes colour state lists) is unknown to it.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)$' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -print0 | xargs -0 perl -i -pe 's/\s*<attr name="android:lStar"\s*\/>//g; s/\s+android:lStar="[^"]*"//g'
    aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
    links+=(-R "$work/$name.zip")
    libs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1):$dir/R.txt")
  fi
}
IFS=: read -ra main_aars < "$target/aars.txt" || true
IFS=: read -ra all_aars < "$target/aars-test.txt" || true
for a in "${main_aars[@]}"; do unpack "$a" "$target/classes"; done
for a in "${all_aars[@]}"; do
  [[ " ${main_aars[*]} " == *" $a "* ]] || unpack "$a" "$target/test-classes"
done

aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${links[@]}" -R "$work/app.zip" "${assets[@]}" \
  --java "$gen" --output-text-symbols "$work/R.txt" --no-version-vectors 2>&1 | grep -v 'warn: ' || true
[ -f "$target/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }

# Each library's R: its own symbols with the ids the app's link gave them.
for entry in "${libs[@]}"; do
  lib=${entry%%:*}; rtxt=${entry#*:}
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] && [ -f "$rtxt" ] || continue
  out=$gen/${lib//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$lib" '
    NR==FNR { want[$2" "$3]=1; next }
    # android:lStar is gone from the arrays aapt2 wrote (see above), yet the library reads its index: it
    # gets one past the end of the array, where its run-time id (API 31+) is added; nothing sets it.
    $1=="int[]" && want["styleable "$3"_android_lStar"] { n=gsub(/,/,",")+1; sub(/ }$/, ", 0x01010647 }")
      body[$2]=body[$2] "    public static int " $3 "_android_lStar = " n ";\n" }
    want[$2" "$3] { body[$2]=body[$2] "    public static " $1 " " $3 " = " substr($0, index($0,$4)) ";\n"; types[$2]=1 }
    END { print "package " pkg ";\npublic final class R {"
          for (t in types) print "  public static final class " t " {\n" body[t] "  }"
          print "}" }' "$rtxt" "$work/R.txt" > "$out"
done
