#!/usr/bin/env bash
# Builds the app's sample content database, src/main/res/raw/sample_content.bin, from
# src/main/content/sample_content.sql (needs sqlite3, gzip, openssl, sha256sum, xxd).
#
# Format (what DatabaseManager.decryptAndInflate and CryptoUtil.decrypt read):
#   file      = 16-byte IV, then AES-256-CBC ciphertext with PKCS#7 (PKCS5) padding
#   key       = SHA-256 of the UTF-8 text "<BACKUP_ENCRYPTION_KEY>" (the placeholder, brackets included)
#   plaintext = gzip stream of a SQLite database file, which the app loads with "restore from".
# The IV is fixed, so the same SQL and sqlite3 version give the same bytes.
set -euo pipefail
cd "$(dirname "$0")/../../.."
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

sqlite3 -bail "$tmp/content.db" < src/main/content/sample_content.sql
gzip -n -9 -c "$tmp/content.db" > "$tmp/content.gz"

key=$(printf '%s' '<BACKUP_ENCRYPTION_KEY>' | sha256sum | cut -c1-64)
iv=4c616e7465726e5361706c65436f6e74
mkdir -p src/main/res/raw
{
    printf '%s' "$iv" | xxd -r -p
    openssl enc -aes-256-cbc -K "$key" -iv "$iv" -in "$tmp/content.gz"
} > src/main/res/raw/sample_content.bin
