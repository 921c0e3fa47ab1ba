#!/bin/bash
# Builds both parts and runs every test. Installs and starts, on 127.0.0.1, the MariaDB server
# that the MySQL tests of 001_geracargascripts use, when it is not there or not running.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null || ! command -v mariadb >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
if ! mariadb-admin ping --silent 2>/dev/null; then
	service mariadb start >/dev/null
	for i in $(seq 30); do mariadb-admin ping --silent 2>/dev/null && break; sleep 1; done
fi
mariadb -e "CREATE USER IF NOT EXISTS 'geracarga'@'127.0.0.1' IDENTIFIED BY 'geracarga';
	GRANT ALL PRIVILEGES ON *.* TO 'geracarga'@'127.0.0.1'"
mvn -B install
