#!/bin/bash
# app, generate-sources: stages src/main/java minus the exclusion list into target/staged-src, then
# aapt (v1, Debian package aapt) on the app's manifest + res and the res of
# every AAR (listed by android-libs in aar-res.list). Writes R.java for the manifest package, the
# extra app packages and each library package (-J), and the binary resources apk that Robolectric
# loads (-F, named in com/android/tools/test_config.properties).
set -euo pipefail
BASE="$1"; TARGET="$2"; LIBS_TARGET="$3"; FRAMEWORK_RES="$4"; EXTRA_APP_PKGS="${5:-}"; EXCLUDED="${6:-/dev/null}"; STUBS_PORT="${7:-18080}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"; APP_ASSETS="$BASE/src/main/assets"
GEN="$TARGET/generated-sources/aapt"; LIST="$LIBS_TARGET/aar-res.list"

# the sources that compile: src/main/java minus excluded-sources.txt (one path a line, from src/main/java)
SRC_STAGED="$TARGET/staged-src"
rm -rf "$SRC_STAGED"; mkdir -p "$SRC_STAGED"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' \
  | { grep -vxF -f <(grep -v '^#' "$EXCLUDED" | sed '/^$/d') || true; } | tar -cf - -T - ) | tar -xf - -C "$SRC_STAGED"
echo "staged $(find "$SRC_STAGED" -type f | wc -l) sources"

# every numeric resource constant that the staged code uses must be pinned in public.xml
python3 "$(dirname "$0")/check-pins.py" "$SRC_STAGED" "$APP_RES"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$LIST" ] || { echo "$LIST missing: build android-libs first (mvn from the root)" >&2; exit 1; }

res_args=(); lib_pkgs=()
while IFS=$'\t' read -r name pkg res; do
  [ -n "$res" ] && res_args+=(-S "$res")
  [ -n "$pkg" ] && lib_pkgs+=("$pkg")
done < "$LIST"

# aapt v1 has no "navigation" resource type: stage the app res with res/navigation*/ moved to
# res/xml*/ (@navigation/ refs rewritten to @xml/); R.navigation.* is added back below.
STAGED="$TARGET/res-staged"
rm -rf "$STAGED"; cp -r "$APP_RES" "$STAGED"
nav_names=()
for d in "$STAGED"/navigation*; do
  [ -d "$d" ] || continue
  q=${d#"$STAGED"/navigation}; mkdir -p "$STAGED/xml$q"
  for f in "$d"/*.xml; do
    nav_names+=("$(basename "$f" .xml)")
    # aapt v1 does not see an @+id declared later in the same xml file: declare on use
    sed -i 's#"@id/#"@+id/#g' "$f"
    mv "$f" "$STAGED/xml$q/"
  done
  rmdir "$d"
done
if [ ${#nav_names[@]} -gt 0 ]; then
  { grep -rl '@navigation/' "$STAGED" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi

# the settings overlay (stubs/res) points every host at the stub server on this machine; it comes
# first, so its values win over src/main/res
OVERLAY="$TARGET/res-overlay"
rm -rf "$OVERLAY"; cp -r "$BASE/stubs/res" "$OVERLAY"
find "$OVERLAY" -name '*.xml' -print0 | xargs -0 -r sed -i "s#127.0.0.1:18080#127.0.0.1:$STUBS_PORT#g"

extra=$(printf '%s\n' ${EXTRA_APP_PKGS//:/ } "${lib_pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN"
# app res first: with --auto-add-overlay the first -S that defines a resource wins
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$OVERLAY" -S "$STAGED" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN" -F "$TARGET/resources.ap_"
set +x

if [ ${#nav_names[@]} -gt 0 ]; then
  nav_names=($(printf '%s\n' "${nav_names[@]}" | sort -u))
  find "$GEN" -name R.java | while read -r r; do
    cls="    public static final class navigation {"
    for n in "${nav_names[@]}"; do
      v=$(sed -n '/class xml {/,/^    }/s/.*int '"$n"'=\(0x[0-9a-f]*\);.*/\1/p' "$r")
      cls="$cls"$'\n'"        public static final int $n=$v;"
    done
    sed -i '$d' "$r"; printf '%s\n    }\n}\n' "$cls" >> "$r"
  done
fi
echo "R.java files: $(find "$GEN" -name R.java | wc -l)"
