package alpha

import "github.com/acme/beta/sub"

func Name() string { return "alpha+" + sub.Name() }
