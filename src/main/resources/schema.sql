CREATE TABLE IF NOT EXISTS hl7messageprofilerepository (
	id serial PRIMARY KEY,
	profile_oid varchar NOT NULL UNIQUE,
	content text
);
