#!/usr/bin/env bash
# Starts the stand-in servers (stubs/StandIn.java) on this machine's port 443, runs the command
# given, then stops them. The app's hosts are pointed at them by target/stub/hosts, and its JVM
# trusts their certificate through target/stub/stub.p12 (pom.xml's surefire argLine names both).
set -eu
cd "$(dirname "$0")/.."
names="www.googleapis.com images.example i.ytimg.com"
mkdir -p target/stub
echo "127.0.0.1 $names" > target/stub/hosts
[ -f target/stub/stub.p12 ] || keytool -genkeypair -keystore target/stub/stub.p12 -storetype PKCS12 \
  -storepass changeit -alias stub -keyalg RSA -dname CN=stub -validity 3650 \
  -ext SAN=dns:${names// /,dns:} > /dev/null 2>&1
java stubs/StandIn.java target/stub/stub.p12 changeit &
server=$!
trap 'kill $server' EXIT
until (exec 3<> /dev/tcp/127.0.0.1/443) 2> /dev/null; do
  kill -0 $server
  sleep 1
done
"$@"
