package main

import (
	"fmt"

	"github.com/acme/alpha"
)

func main() { fmt.Println(alpha.Name()) }
