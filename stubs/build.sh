#!/usr/bin/env bash
# Builds the stand-in for the native engine (see nstub.h) into the folder given: libNCore from
# core/*.c, libNBiometrics from biometrics/*.c, linked against libNCore.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:?output folder}"
mkdir -p "$out"
flags=(-shared -fPIC -O1 -Wall -Werror=implicit-function-declaration -pthread -I "$here")
gcc "${flags[@]}" -Wl,-soname,libNCore.so -o "$out/libNCore.so" "$here"/core/*.c -lm
gcc "${flags[@]}" -o "$out/libNBiometrics.so" "$here"/biometrics/*.c -L "$out" -lNCore -lm -Wl,-rpath,'$ORIGIN'
