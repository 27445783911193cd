#!/usr/bin/env bash
# Encrypts the plain SDK config into the asset that SdkConfigReader reads (AES-128-CBC, PKCS5 padding).
set -euo pipefail
cd "$(dirname "$0")/../src/main/assets"
openssl enc -aes-128-cbc -K "$(printf 'YOUR_AES_KEY_16B' | xxd -p)" -iv "$(printf 'YOUR_AES_IV_16BY' | xxd -p)" \
  -in IxriZaSdkConfig.json -out IxriZaSdkConfig.txt
