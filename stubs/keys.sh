# Stand-in for the shop server: makes its self-signed key ($1/server.jks) and the trust store that trusts it ($1/trust.jks).
set -euo pipefail
out=${1:?usage: keys.sh OUTPUT_DIR}
hosts="www.shop.example shop.example store.example www.store.example api.example media.example priremex.com www.priremex.com"
san=$(printf 'dns:%s,' $hosts)
mkdir -p "$out"
if [ ! -f "$out/server.jks" ] || [ ! -f "$out/trust.jks" ]; then
  rm -f "$out/server.jks" "$out/trust.jks" "$out/server.crt"
  keytool -genkeypair -keyalg RSA -keysize 2048 -alias shop -dname "CN=shop.example" -ext "SAN=${san%,}" \
    -validity 3650 -keystore "$out/server.jks" -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias shop -keystore "$out/server.jks" -storepass changeit -file "$out/server.crt"
  keytool -importcert -noprompt -alias shop -file "$out/server.crt" -keystore "$out/trust.jks" -storepass changeit
fi
