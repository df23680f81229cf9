package sub

func Name() string { return "beta" }
