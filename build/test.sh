#!/usr/bin/env bash
# Builds the project and runs its tests (extra arguments go to Maven, e.g. -Dtest=AppStartTest).
# Installs what the build needs, fetches the dependencies, then runs Maven offline inside a private
# network namespace, so that the stand-in servers and UPnP multicast stay on this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
for pkg in aapt android-framework-res unzip iproute2; do
    dpkg -s "$pkg" >/dev/null 2>&1 || missing+=("$pkg")
done
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    apt-get install -y -qq "${missing[@]}"
fi
mvn -B -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
ns="vvportal-test-$$"
ip netns add "$ns"
trap 'ip netns del "$ns"' EXIT
ip -n "$ns" link set lo up
ip -n "$ns" link add veth0 type veth peer name veth1
ip -n "$ns" addr add 10.250.0.1/24 dev veth0
ip -n "$ns" link set veth0 up
ip -n "$ns" link set veth1 up
ip -n "$ns" route add 239.0.0.0/8 dev veth0
ip netns exec "$ns" mvn -B -o test "$@"
