#!/usr/bin/env bash
# Stand-in of the billing host's database: installs MariaDB when missing, starts it and creates
# the database and the user of stubs/host.properties.
set -e
cd "$(dirname "$0")"
prop() { sed -n "s/^$1=//p" host.properties; }
db=$(prop url); db=${db##*/}; user=$(prop user); pass=$(prop password)
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  (service mariadb start || mysqld_safe >/dev/null 2>&1 &) >/dev/null 2>&1
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$pass';
GRANT ALL ON \`$db\`.* TO '$user'@'localhost'; FLUSH PRIVILEGES;"
