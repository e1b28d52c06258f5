#!/usr/bin/env bash
# Sets up the PostgreSQL database that RepositoryDataCheck reads. Run as root; running it again does no harm.
set -e
cd "$(dirname "$0")/.."
dpkg -s postgresql >/dev/null 2>&1 || { apt-get update && apt-get install -y postgresql; }
pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
pg() { (cd / && runuser -u postgres -- psql -tAc "$1"); }
[ "$(pg "SELECT 1 FROM pg_roles WHERE rolname = 'test'")" = 1 ] || pg "CREATE ROLE test LOGIN PASSWORD 'test'"
[ "$(pg "SELECT 1 FROM pg_database WHERE datname = 'test'")" = 1 ] || pg "CREATE DATABASE test OWNER test"
PGPASSWORD=test psql -q -h localhost -U test -d test -v ON_ERROR_STOP=1 -f src/main/resources/schema.sql
