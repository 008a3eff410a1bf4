#!/usr/bin/env bash
# Native step of the Maven build (generate-sources): compiles the stand-in of the camera/P2P media
# engine (stubs/native, a device) into target/native/libbasemedia.so and libgnustl_shared.so,
# the two libraries MediaNative loads. Surefire runs the tests with -Djava.library.path there.
set -euo pipefail
base=$1 target=$2
out=$target/native
mkdir -p "$out"
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
cc=${CC:-gcc}
for lib in basemedia gnustl_shared; do
    src=$base/stubs/native/$lib.c so=$out/lib$lib.so
    if [ ! -f "$so" ] || [ "$src" -nt "$so" ] || [ "$0" -nt "$so" ]; then
        "$cc" -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
            -o "$so" "$src" -lpthread
    fi
done
