#!/usr/bin/env bash
# host-setup.sh - installs and starts the libvirt/QEMU-KVM host that the VM
# tests use: libvirt + QEMU packages, the virtlogd/libvirtd daemons (started
# by hand, no systemd needed), the libvirt NAT network "default", and a blank
# placeholder OS image /var/lib/libvirt/images/basicos.iso (a blank image
# makes the VM boot to the SeaBIOS screen).
# Safe to run again: every step is skipped when already done. Run as root.
set -euo pipefail

URI=qemu:///system
ISO=/var/lib/libvirt/images/basicos.iso
NET_XML=/usr/share/libvirt/networks/default.xml

log() { echo "[host-setup] $*"; }

if [ "$(id -u)" -ne 0 ]; then
    echo "[host-setup] must run as root" >&2
    exit 1
fi

# 1. Packages, without Recommends (halves the install: no GUI/speech libs).
#    dnsmasq-base is only a Recommends of libvirt-daemon-system, but
#    "net-start default" fails without it ("Unable to find 'dnsmasq' binary").
#    iptables (the network's NAT rules) comes as a hard dependency.
#    Debian 12 has no real "qemu-kvm" package: qemu-system-x86 provides it.
PKGS=(libvirt-daemon-system libvirt-clients qemu-system-x86 dosfstools
      bridge-utils dnsmasq-base)
missing=()
for p in "${PKGS[@]}"; do
    st=$(dpkg-query -W -f='${Status}' "$p" 2>/dev/null || true)
    [ "$st" = "install ok installed" ] || missing+=("$p")
done
if [ "${#missing[@]}" -gt 0 ]; then
    log "installing: ${missing[*]}"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q --no-install-recommends "${PKGS[@]}"
else
    log "packages already installed"
fi

# 2. Daemons (no systemd here: start them directly, once).
if ! pgrep -x virtlogd >/dev/null; then
    log "starting virtlogd"
    virtlogd -d
fi
if ! pgrep -x libvirtd >/dev/null; then
    log "starting libvirtd"
    libvirtd -d
fi
log "waiting for libvirtd to answer"
ok=0
for _ in $(seq 1 60); do            # at most ~30 s
    if virsh -c "$URI" list >/dev/null 2>&1; then ok=1; break; fi
    sleep 0.5
done
if [ "$ok" -ne 1 ]; then
    echo "[host-setup] libvirtd did not answer on $URI:" >&2
    virsh -c "$URI" list >&2 || true
    exit 1
fi
log "libvirtd is up"

# 3. The "default" network (NAT bridge virbr0 + dnsmasq).
if ! virsh -c "$URI" net-info default >/dev/null 2>&1; then
    log "defining network default from $NET_XML"
    virsh -c "$URI" net-define "$NET_XML" >/dev/null
fi
# (capture first: "virsh | grep -q" would trip pipefail via SIGPIPE)
info=$(virsh -c "$URI" net-info default 2>/dev/null || true)
if grep -Eq '^Active:[[:space:]]+yes' <<<"$info"; then
    log "network default already active"
else
    log "starting network default"
    if ! out=$(virsh -c "$URI" net-start default 2>&1); then
        if grep -q 'already active' <<<"$out"; then
            log "network default already active"
        else
            echo "$out" >&2
            exit 1
        fi
    fi
fi
virsh -c "$URI" net-autostart default >/dev/null 2>&1 || true

# 4. /dev/kvm for the kvm group (QEMU runs as libvirt-qemu, group kvm), as
#    Debian's udev rule would set it; there is no udev here.
if [ -e /dev/kvm ]; then
    if [ "$(stat -c '%G %a' /dev/kvm)" = "kvm 660" ]; then
        log "/dev/kvm already kvm 0660"
    else
        log "giving /dev/kvm to group kvm, mode 0660"
        chgrp kvm /dev/kvm
        chmod 660 /dev/kvm
    fi
fi

# 5. Placeholder OS image.
if [ -e "$ISO" ]; then
    log "$ISO already exists"
else
    log "creating blank placeholder $ISO"
    mkdir -p "$(dirname "$ISO")"
    : > "$ISO"
    chmod 644 "$ISO"
fi

log "done"
